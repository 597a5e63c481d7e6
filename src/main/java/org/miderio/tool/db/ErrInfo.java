package org.miderio.tool.db;

/**
 * @description 
 * Exception を保持して、その情報を取得できる
 */
public class ErrInfo{
    protected String m_url;
    protected String m_sql;
    protected Exception m_exception;

    public ErrInfo(String url,String sql,Exception exception){
        this.m_url = url;
        this.m_sql = sql;
        this.m_exception = exception;
    }
    
    /**
     * @description 
     * Exception のメッセージを取得する<br>
     * @return
     */
    public String getErrMessage(){
        return this.m_exception.getMessage();
    }
    
    // getter have start
    public Exception getException() {
        return m_exception;
    }
    public String getSql() {
        return m_sql;
    }
    public String getUrl() {
        return m_url;
    }
    // getter have end
    
    // setter have start
    public void setException(Exception exception) {
        m_exception = exception;
    }
    public void setSql(String sql) {
        m_sql = sql;
    }
    public void setUrl(String url) {
        m_url = url;
    }
    // setter have end

}
