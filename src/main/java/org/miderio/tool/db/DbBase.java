/*
 * Opens JDBC connections to a list of PostgreSQL servers and runs the same administrative
 * statement on each one: create or drop a database, create or alter or drop a user, commit or
 * rollback. Servers are registered with addUrl into m_servers; connect, connectTemplate or
 * connectSELECT then append to m_Connection in the same order. The per-server loops pair entry i
 * of both lists, so they assume each index refers to the same server in both. SQL text comes from
 * a resource bundle loaded by the constructor, and StringReplaceUtil fills in its numbered
 * placeholders. Failures are not thrown: each is recorded as an ErrInfo in m_errInfoList and the
 * method returns false.
 */
package org.miderio.tool.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.miderio.tool.util.StringReplaceUtil;
import org.postgresql.core.Utils;
import org.postgresql.jdbc3.Jdbc3Connection;

/**
 * DBへのコネクションのオープン＆クローズを行う<br>
 * 主に、各（Shared,Forest,Mirror..etc)Serverに同一処理をコネクションを張る
 *
 */
public class DbBase{
    
    /** サポートしているプロトコルの定義 */
    protected static final String[] protocols = new String[]{
        "jdbc",
        "postgresql",
    };
    
    /** 接続 URL のプロトコルを表す定数 */
    protected final static String PROTOCOL = "jdbc:postgresql:";

    /** テンプレートデータベース名 */
    public static final String TEMLATE_DB = "forest_template";
    
    /** 接続パラメータ */
    protected Properties m_prop = new Properties();
    
    /**
     * Static, so every constructor call reloads it and all instances share the same bundle; it
     * remains null when the bundle cannot be loaded.
     */
    protected static ResourceBundle m_sqlResource=null;

    /** データベース作成モード */
    public static final int DB_MAKE = 0;
    /** データベース作成モード：テンプレートから */
    public static final int DB_ADD = 1;
    /** データベース作成モード：データを移行させてから元のテーブルを削除 */
    public static final int DB_SHIFT = 2;
    
    /** 
     * 問合せ用Serverのインデックス
     */
    protected int m_selectServerIndex;
    
    /**
     * Url のコネクションを格納するコレクション
     */
    protected ArrayList m_Connection;
    
    /** データベースのServer名を格納する */
    protected ArrayList m_servers;
    
    /** Exception用の情報を保持する上で必要な情報を保存する */
    protected ArrayList m_errInfoList = new ArrayList();
    
    /**
     * Registers the PostgreSQL driver, creates empty server and connection lists and loads the SQL
     * bundle; problems are only printed, so a missing driver surfaces later as a SQLException
     * recorded by a connect method.
     */
    public DbBase(){
        //=== JDBC接続ドライバの読み込み===
        
        //---- PostgreSQL JDBCードライバ ----
        try{
            // Loading the driver class lets it register itself with DriverManager, which every
            // connect variant relies on.
            Class.forName("org.postgresql.Driver");
        }catch (ClassNotFoundException e){
              e.printStackTrace ();
        }
        //--Subserverを格納するコレクションの初期化(生成)--
        m_servers = new ArrayList();

        //--URLのコネクションを格納するコレクションの初期化--
        m_Connection = new ArrayList();

        try{
            //---- SQL文リソースファイルを読み込む --
            m_sqlResource = ResourceBundle.getBundle("org.miderio.tool.util.SQL");
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    // ユーザー名とパスワードを指定するコンストラクタ
    public DbBase(String user,String password){
        // The no-argument constructor runs first so the driver, lists and bundle exist before the
        // credentials are stored.
        this();
        
        // These properties are passed to every DriverManager.getConnection call in the connect
        // methods.
        m_prop.put("user", user);
        m_prop.put("password", password);
        
    }
    
    public Properties getUserPassword(){
        // Returns the live Properties object, so changes made by the caller affect later
        // connections.
        return m_prop;
    }
    
    
    /**
     * urlInfo から Url を生成する
     * @param urlinfo
     * @return
     */
    protected String makeUrl(UrlInfo urlinfo){
        // Builds only the path part; callers that connect put PROTOCOL in front.
        return makeUrl(urlinfo.getHostName(), urlinfo.getPortNo(), urlinfo.getDbName());
    }
    
    /**
     * テンプレートDBへのURLを作成する
     * @param urlinfo
     * @return テンプレートDBを示すURL
     */
    protected String makeTemplateUrl(UrlInfo urlinfo)
    {
        // Keeps the entry's host and port but always targets forest_template instead of its own
        // database.
        return makeUrl(urlinfo.getHostName(), urlinfo.getPortNo(), TEMLATE_DB);        
    }

    /**
     * makeUrl
     * @param hostName
     * @param portNo
     * @param dbName
     * @return String
     */
    public static String makeUrl(String hostName,String portNo,String dbName){
        // Gives "//host:port/db", "//host/db" when the port is empty, or just "db" when the host
        // is empty; e.g. ("dbsrv","5432","sales") gives "//dbsrv:5432/sales". Host and port must
        // be non-null because equals is called on them.
        StringBuffer serverUrlWk = new StringBuffer(); 
        if( !hostName.equals("") ){       //ホスト名が存在した場合
            serverUrlWk.append( "//" );        
            serverUrlWk.append( hostName );
            // A port without a host is dropped, since this check sits inside the host branch.
            if( !portNo.equals("") ){
                serverUrlWk.append( ":" );
                serverUrlWk.append( portNo );
            }
            serverUrlWk.append( "/" );     // "//" がある場合は、"/"が必要
        }
        serverUrlWk.append( dbName );
        return serverUrlWk.toString();
    }
    
    /**
     * The position of this entry in m_servers is the index that later pairs it with m_Connection.
     */
    public void addUrl(String hostName, String portNo, String dbName){
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.setHostName(hostName);
        urlInfo.setPortNo(portNo);
        urlInfo.setDbName(dbName);
        m_servers.add(urlInfo);
    }
    
    /**
     * データベース作成を行う<br>
     * 作成モードに応じたオプションを付け足して、各Serverで create database を実行する
     * @param option 作成オプション
     * @param makeMode 作成モード（生成 or テンプレートから）
     * @return false 失敗
     */
    public boolean makeDB(String option, final int makeMode){
        // ret stays true only if every server succeeds; a failure on one server is recorded and
        // the loop carries on with the rest.
        boolean ret = true;
        String connectUrl = "";   // エラーメッセージに表示させるのに
        Statement ps;
        
        //------------指定のデータベースを作成---------------------
        // create database を置換するようにする
        StringReplaceUtil strUtil = new StringReplaceUtil(m_sqlResource.getString("create.db"));
        
        // オプションの追加
        String addOption;
        
        // データベース作成 作成モードにより、追加文字列出力
        if( makeMode == DB_ADD ){
            // テンプレートから作成の場合
            addOption = m_sqlResource.getString("create.db.option.dbadd");
            option += " "+addOption;
        }else{
            // データベース作成 での通常作成（SQL文で作成）
            addOption = m_sqlResource.getString("create.db.option.default");
            // This branch covers DB_MAKE, DB_SHIFT and any other mode value.
            option += " "+addOption;
        }
        
        
        
        // The count comes from m_servers while connections come from m_Connection, so one
        // connection per server must already be open in the same order.
        int dbCount=m_servers.size();    // コレクションサイズの取得
        for(int i=0; i<dbCount; i++){              // コレクションLOOPでデータベース作成処理
            Connection con = (Connection)m_Connection.get(i);      //コネクションの取得
            UrlInfo urlInfo = (UrlInfo)m_servers.get(i);        // 各Url情報を取得する
            try{
                // The URL is read only to label a possible error; connectUrl holds the current
                // server's URL while its statement runs.
                connectUrl = ((Jdbc3Connection)con).getURL();  
                
                //--- SQL文の組み立て ---------------
                strUtil.set(1,urlInfo.getDbName());
                
                // strUtil is reused for every server, so placeholders 2 and 3 are set on every
                // pass: the WITH text plus the option when the option is non-blank, otherwise both
                // are blanked so no WITH clause remains.
                if( option.trim().compareTo("") != 0 ){
                    //---　オプションが存在する場合 ---
                    // WITH を付け足す
                    strUtil.set(2, m_sqlResource.getString("create.db.addoption"));
                    
                    // オプションを付け足す
                    strUtil.set(3, option);
                }else{
                    strUtil.set(2,"");
                    strUtil.set(3,"");
                }   
                
                //--- create database of SQL(SRI) ---------------
                ps = con.createStatement();
                // finally closes the statement even when execute throws; the SQLException then
                // reaches the outer catch.
                try{
                    ps.execute(strUtil.toString());
                }finally{
                    // クローズ処理
                    ps.close();
                }
                
                
            }catch(SQLException e){
                // The two-argument setErrInfo records the URL and exception with an empty SQL
                // string.
                setErrInfo(connectUrl,e);
                ret = false;    // エラーが出た場合は失敗で返す
            }
        }
        return ret;
    }

    /**
     * ユーザーの作成を行う<br>
     * すでに DB にそのユーザー名が存在すれば、alter user で変更する。<br>
     * @param user ユーザー名
     * @param password ユーザーパスワード
     * @return 正常終了(true)、異常終了(false)
     */
    public boolean makeUser(final String user,final String password,final String passwordOption,final String option){
        // For each server, first counts existing users with this name through check.user, then
        // runs create.user when the count is 0 and alter.user otherwise, so a repeated call
        // updates the user instead of failing.
        boolean ret = true;
        String connectUrl = "";   // エラーメッセージに表示させるのに
        Statement smt;
        PreparedStatement psmt;
        
        // ---- SQL文の組み立て(create use の部分) ----
        StringReplaceUtil createUserSql = new StringReplaceUtil(m_sqlResource.getString("create.user"));
        // ---- SQL文の組み立て(alter user の部分) ----
        StringReplaceUtil alterUserSql = new StringReplaceUtil(m_sqlResource.getString("alter.user"));
        
        
        int dbCount=m_servers.size();    // コレクションサイズの取得
        for(int i=0; i<dbCount; i++){              // コレクションLOOPでユーザー作成処理
            Connection con = (Connection)m_Connection.get(i);      //コネクションの取得
            try{
                // エラーメッセージ用に接続URLを取得
                connectUrl = ((Jdbc3Connection)con).getURL();
                
                // まずユーザーが存在していないかをチェックする
                // 1. prepare Statement の取得
                psmt = con.prepareStatement(m_sqlResource.getString("check.user"));
                // Stays 0 when the query returns no row, which leads to the create path.
                int userCount=0;
                try{
                    // 2.ユーザー名の設定
                    psmt.setString(1, user);
                    // 3. Query の実行
                    ResultSet rs = psmt.executeQuery();
                    // rs から存在するユーザー数を取得する
                    if (rs.next()){
                        // The check.user query must expose a column named user_count.
                        userCount = rs.getInt("user_count");
                    }
                    // clean up
                    rs.close();
                }finally{
                    psmt.close();
                }
                
                // ---- create or alter の判断 ---------------------
                if (userCount == 0){
                    // ---- create user の実行 ---------------------
                    createUserSql.set(1,Utils.appendEscapedIdentifier(null, user).toString());
                    createUserSql.set(2,passwordOption);
                    // Placeholder 1 holds the name quoted as an identifier by the driver, 2 the
                    // password option as given, 3 the password escaped by the connection, 4 the
                    // option after a leading space.
                    createUserSql.set(3,((Jdbc3Connection)con).escapeString(password));
                    createUserSql.set(4," "+option);
                    smt = con.createStatement();
                    try{
                        smt.execute(createUserSql.toString());
                    }finally{
                        // clean up
                        smt.close();
                    }
                }else{
                    // ---- alter user の実行 ----
                    alterUserSql.set(1,Utils.appendEscapedIdentifier(null, user).toString());
                    // Same four placeholders as the create branch, filled into the alter.user
                    // template.
                    alterUserSql.set(2,passwordOption);
                    alterUserSql.set(3,((Jdbc3Connection)con).escapeString(password));
                    alterUserSql.set(4," "+option);
                    smt = con.createStatement();
                    try{
                        smt.execute(alterUserSql.toString());
                    }finally{
                        // clean up
                        smt.close();
                    }
                }
            }catch(SQLException e){
                setErrInfo(connectUrl,e);
                ret = false;    // エラーが出た場合は失敗で返す
            }
        }
        return ret;
    }
    
    
    
    /**
     * Drops the user on every server in turn; a failure on one server is recorded and the
     * remaining servers are still tried.
     */
    public boolean delUser(final String user){
        boolean ret = true;
        String connectUrl = "";   // エラーメッセージに表示させるのに
        Statement ps;
        
        // ---- SQL文の組み立て ----
        StringReplaceUtil dropUserSql = new StringReplaceUtil(m_sqlResource.getString("drop.user"));
        
        
        int dbCount=m_servers.size();    // コレクションサイズの取得
        for(int i=0; i<dbCount; i++){              // コレクションLOOPでユーザー削除処理
            Connection con = (Connection)m_Connection.get(i);      //コネクションの取得
            try{
                // エラーメッセージ用に接続URLを取得
                connectUrl = ((Jdbc3Connection)con).getURL();
                
                // The name is quoted as an identifier by the driver before it goes into drop.user.
                dropUserSql.set(1,Utils.appendEscapedIdentifier(null, user).toString());
                ps = con.createStatement();
                try{
                    ps.execute(dropUserSql.toString());
                }finally{
                    // clean up
                    ps.close();
                }
            }catch(SQLException e){
                setErrInfo(connectUrl,e);
                ret = false;    // エラーが出た場合は失敗で返す
            }
        }
        return ret;
    }
    
    /*
     * データベースの削除
     */
    public boolean delDB(){
        // Each server drops the database named in its own entry, over the connection at the same
        // index.
        boolean ret = true;
        String connectUrl = "";   // エラーメッセージに表示させるのに
        Statement ps;
    
        StringReplaceUtil strUtil = new StringReplaceUtil(m_sqlResource.getString("drop.db"));
    
        int dbCount=m_servers.size();    // コレクションサイズの取得
        for(int i=0; i<dbCount; i++){              // コレクションLOOPでデータベース削除処理
            UrlInfo urlInfo = (UrlInfo)m_servers.get(i);        // 各Url情報を取得する
            Connection con = (Connection)m_Connection.get(i);      //コネクションの取得
            try{
                connectUrl = ((Jdbc3Connection)con).getURL();
        
                //--- SQL文の組み立て ---------------
                strUtil.set(1,urlInfo.getDbName());

                //--- drop database of SQL(SRI) ---------------
                ps = con.createStatement();
                try{
                    ps.execute(strUtil.toString());
                }finally{
                    // クローズ処理
                    ps.close();
                }
             }catch(SQLException e){
                   setErrInfo(connectUrl,e);		// エラーが出た場合は失敗で返す
                   ret = false;
            }   
        }
        return ret;
    }
    
    
    
    /**
     * Opens one connection per server to forest_template instead of the configured database,
     * leaving autocommit at the driver default. A failed server is skipped, so m_Connection can
     * end up shorter than m_servers. Entries are appended without clearing, so close should run
     * first if connections are already open.
     */
    public boolean connectTemplate(){
        boolean ret = true;
        
        Iterator iter = m_servers.iterator();
        while( iter.hasNext() ){
            UrlInfo url = (UrlInfo)iter.next();
            String connetStr = PROTOCOL+makeTemplateUrl(url);
            try{
                Connection con = DriverManager.getConnection(connetStr, m_prop);
                m_Connection.add(con);
            }catch(SQLException e){
                setErrInfo(connetStr,e);
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * インスタンスに設定されているServerにコネクションを開く<br>
     * @return true コネクションの確立が成功した場合
     *         false　コネクションの確立が失敗した場合
     */
    public boolean connect(boolean autocommit){
        // Same as connectTemplate but targets each entry's own database and applies the requested
        // autocommit mode to each connection.
        boolean ret = true;
        
        Iterator iter = m_servers.iterator();
        while( iter.hasNext() ){
            UrlInfo url = (UrlInfo)iter.next();
            String connetStr = PROTOCOL+makeUrl(url);
            try{
                Connection con = DriverManager.getConnection(connetStr, m_prop);
                // 自動更新モードの設定
                con.setAutoCommit(autocommit);
                m_Connection.add(con);
            }catch(SQLException e){
                setErrInfo(connetStr,e);
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * For select 用のコネクションを取得する
     * @return
     */
    protected Connection getSelectConnectoin(){
        // The select connection is simply the first open connection, index 0.
        return getConnectoin(0);
    }
    
    /**
     * インデックスを示す各要素について、コネクションを取得する
     * @param index
     * @return
     */
    protected Connection getConnectoin(int index){
        return (Connection)m_Connection.get(index);
    }
    
    /**
     * 管理用システムに接続する<br>
     * @return true コネクションの確立が成功した場合
     *         false　コネクションの確立が失敗した場合
     */
    public boolean connectSELECT(){
        // Connects only to the first server entry, with autocommit off; throws
        // IndexOutOfBoundsException when no server has been added.
        boolean ret = true;
        
        // 管理用サーバの設定を取得
        UrlInfo url = (UrlInfo)m_servers.get(0);
        String connetStr = PROTOCOL+makeUrl(url);
        try{
            Connection con = DriverManager.getConnection(connetStr, m_prop);
            // 自動更新モードの設定
            con.setAutoCommit(false);
            m_Connection.add(con);
        }catch(SQLException e){
            setErrInfo(connetStr,e);
            ret = false;
        }
        return ret;
    }
    
    /**
     * インスタンスに設定されているServerに開いたコネクションをクローズする。<br>
     */
    public void close(){
        //--- コネクションの解放 ----
        Iterator iter = m_Connection.iterator();        
        // Close errors are ignored so every connection is attempted; the list is then emptied,
        // which lets a connect method be called again.
        while(iter.hasNext()){
            Connection con=(Connection)iter.next();
            try{
                con.close();
            }catch(SQLException e){
                //無視
            }
        }
        
        //コレクション(コネクション格納済)をクリア
        m_Connection.clear();
    }
    
    /**
     * データベースの保持しているコネクションをコミットする
     */
    public void commit(){
        // Commits each connection on its own: when one commit fails, the error is recorded,
        // commits already made stay in place and later connections are still committed.
        String connectUrl = "";   // エラーメッセージに表示させるのに
        //--- 保持しているコネクションをコミット ----
        Iterator iter = m_Connection.iterator();        
        while(iter.hasNext()){
            Connection con=(Connection)iter.next();
            try{
                connectUrl = ((Jdbc3Connection)con).getURL();
                con.commit();
            }catch(SQLException e){
                setErrInfo(connectUrl,e);
            }
        }
    }
    
    /**
     * Same per-connection loop as commit, rolling back each connection and recording any failure.
     */
    public void rollback(){
        String connectUrl = "";   // エラーメッセージに表示させるのに
        Iterator iter = m_Connection.iterator();        
        while(iter.hasNext()){
            Connection con=(Connection)iter.next();
            try{
                connectUrl = ((Jdbc3Connection)con).getURL();
                con.rollback();
            }catch(SQLException e){
                setErrInfo(connectUrl,e);
            }
        }
    }

    /**
     * Inner class holding one server's host, port and database name as strings.
     */
    protected class UrlInfo{
        protected String m_hostName;
        protected String m_portNo;
        protected String m_dbName;
        
        public String getDbName() {
            return m_dbName;
        }
        public String getHostName() {
            return m_hostName;
        }
        public void setDbName(String dbName) {
            m_dbName = dbName;
        }
        public void setHostName(String hostName) {
            m_hostName = hostName;
        }
        public String getPortNo() {
            return m_portNo;
        }
        public void setPortNo(String portNo) {
            m_portNo = portNo;
        }
    }
    
    public String[] getURL(){
        // One URL path per server in m_servers order, without the jdbc prefix.
        ArrayList urlList = new ArrayList();
        Iterator iter = m_servers.iterator();
        while( iter.hasNext() ){
            UrlInfo url = (UrlInfo)iter.next();
            urlList.add(makeUrl(url));
        }
        return (String[])urlList.toArray(new String[0]);
    }

    public String getURL(int index){
        // Throws IndexOutOfBoundsException for an index outside m_servers.
        return makeUrl((UrlInfo)m_servers.get(index));
    }
        
    /**
     * Url のパース<br>
     * "//host:port/DB;key=value" の形式を解析し、<br>
     * PGHOST, PGPORT, PGDBNAME 及び key=value を Properties に格納する<br>
     * 不正な形式の場合は null を返す
     * @param url
     * @return
     */
    public static Properties parseURL(String url){
        
        // state tracks the position in the URL: 0 after a first "/", 1 inside the "//" host part,
        // 2 after ":" where a port is expected, -1 expecting the database name, -2 after the name
        // or a finished pair, -3 expecting a key, -5 expecting a value.
        int state=-1;
        Properties urlProps = new Properties();
        
        String key = "";
        String values = "";
        // 区切り文字もトークンとして取得する
        StringTokenizer st = new StringTokenizer(url, ":/;=&?", true);
        int count = 0;
        while(st.hasMoreTokens()){
            String token = st.nextToken();
            
            // 先ず、ホストの部分をチェック
            if(count == 0 && token.equals("/")){
                state=0;
            }else if(count == 0){
                // DB名をproperty にセット
                urlProps.put("PGDBNAME",token);
                state = -2;
            }else if(count == 1 && state == 0 && token.equals("/")){
                    state = 1;
                    // '//'の後は、ホスト
            }else if(count == 1 && state == 0){
                    return null;
            }else if(count == 2 && state == 1){
                    urlProps.put("PGHOST",token);
            }else if(count == 3 && token.equals(":")){
                // ポートを表すので無条件にexpect
                    state = 2;
            }else if(count == 4 && state == 2){
                // ポート番号が正しいかチェックする
                try{
                    // Integer.decode also accepts hex and leading-zero octal forms and stores the
                    // decimal text, so "010" becomes "8"; an unparsable port returns null.
                    Integer portNumber = Integer.decode(token);
                    urlProps.put("PGPORT", portNumber.toString());
                } catch(Exception e){
                    return null;
                }
            }else if(!((count == 3 || count == 5) && (state == 1 || state == 2) && token.equals("/"))){
                    // With state -1 this token is the database name, e.g. db at count 6 in the
                    // example.
                    if(state == -1){
                        urlProps.put("PGDBNAME",token);
                        state = -2;
                    }
                    // 以下は key=value の組を取り出す
                    else if(state <=-2 && (count % 2 == 1) ){
                        // 区切り文字の場合は次が key
                        if(token.equals(";") || token.equals("?") || token.equals("&")){
                            // After the name, separators sit at odd counts and keys or values at
                            // even counts; ";", "?" or "&" arms a key and "=" arms a value.
                            state = -3;
                        }

                        // "=" があった場合は次が value
                        if(token.equals("=")){
                            state = -5;
                        }
                    }
                    // key value
                    else if(state <=-2 && (count % 2 == 0)){
                        // The key is remembered and the following value stores the pair, e.g.
                        // user=x at count 10, then state returns to -2 for the next pair.
                        if(state == -3){
                            key = token;
                        }
                        else if(state == -5){
                            values = token;
                            urlProps.put(key,values);
                            state = -2;
                        }
                    }
                }else{
                    // ホスト部の後の'/'の次は DB名
                    state = -1;
                }
            count++;
        }
        // Which keys are present depends on the form, e.g. a plain "db" yields only PGDBNAME.
        return urlProps;
    }
    
    /**
     * Exceptionが存在するかどうかを知る
     * @return : true ：Exception が存在する
     *           false：存在しない
     */
    public boolean isErrInfo(){
        if(m_errInfoList.size() == 0)
            return false;
        else
            return true;
    }
    
    /**
     * ErrList のgetter
     * @return
     */
    public ArrayList getErrInfoList(){
        // Returns the live list, not a copy.
        return m_errInfoList;
    }
    
    /**
     * ErrList のクリア
     */
    public void clearErrInfoList(){
        m_errInfoList.clear();
    }
    
    /**
     * ErrList にセットする
     */
    protected void setErrInfo(String url,String sql,Exception exception){
            // Entries accumulate until clearErrInfoList, so errors from earlier operations stay
            // alongside new ones.
            ErrInfo errInfo = new ErrInfo(url,sql,exception);
            m_errInfoList.add(errInfo);
    }
    
    /**
     * ErrList にセットする
     */
    protected void setErrInfo(String url,Exception exception){
        setErrInfo(url,"",exception);
    }    
    
    /**
     * Databaseが現在Postgres そのもに、存在するのかを調べるためにすべて名前を引っ張ってくる
     * ※エラーのことを考慮していない
     * @return
     */
    public ArrayList getDbMapList(){
        // Returns one map per open connection in m_Connection order, each mapping every catalog
        // name to itself so callers can test with containsKey. On a SQLException the map for that
        // connection stays empty or partial but is still added, keeping indexes aligned with the
        // connections.
        ArrayList dbMapList = new ArrayList();
        String connectUrl = "";   // エラーメッセージに表示させるのに
        //--- 保持しているコネクションごとに取得 ----
        Iterator iter = m_Connection.iterator();
        // コネクション回数分LOOP
        while(iter.hasNext()){
            Connection con=(Connection)iter.next();
            HashMap dbMap = new HashMap(); 
            try{ 
                connectUrl = ((Jdbc3Connection)con).getURL();
                // Database情報を引っ張ってきて、すべてDBMapにセットする
                // 1.DataBase Meta Data取得                 
                DatabaseMetaData dataMeta = con.getMetaData();
                // 2.本体からカタログ情報を取得してくる
                ResultSet rs = dataMeta.getCatalogs();
                try{
                    // 3.カタログの中識から、搾っていく
                    while(rs.next()){
                        // TABLE_CAT is the catalog-name column of the DatabaseMetaData.getCatalogs
                        // result.
                        String dbName = rs.getString("TABLE_CAT");
                        dbMap.put(dbName,dbName);
                    }
                }finally{
                    rs.close();
                }
            }catch(SQLException e){
                //無視
            }
            dbMapList.add(dbMap);
        }
    return dbMapList;
    }
    
    /**
     * Forgets the registered servers but leaves open connections in m_Connection; close releases
     * those.
     */
    public void clearServers(){
        m_servers.clear();        
    }
}
