package valdalia.datafetch;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * It's acceptable to use the request params to set values that
 * are not request params as an {@link IDParam }. For example, there may not be a param
 * just for a post body and you'll want to set one.
 */
public class IDRequestParams {

    /**
     * Keys are the allowed parameter names; the Boolean values are not read here. Subclasses fill
     * this in getValidParams.
     */
    protected Map<String, Boolean> validParams;

    private String postBody;
    private ArrayList<IDParam> headers;
    private ArrayList<IDParam> params;

    private int connectionTimeout, socketTimeout;
    public IDRequestParams()
    {
        headers = new ArrayList<IDParam>( );
        params = new ArrayList<IDParam>( );
        postBody = "";
        // Field initializers run before the constructor body even though they are declared below.
        // The defaults are therefore 20000 ms here, not 0.
        connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
        socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    }
    public ArrayList<IDParam> getHeaders() {
        return headers;
    }

    /**
     * Get the headers as a simple map string to map string
     * @return the map of request headers
     */
    public Map<String, String> getHeaderMap()
    {
        Map<String, String> headerMap = new HashMap<String, String>();
        for(IDParam f : headers)
        {
            // For duplicate header names, the later header wins.
            headerMap.put( f.getName(), f.getStringValue());
        }
        return headerMap;
    }

    public void setHeaders(ArrayList<IDParam> headers) {
        this.headers = headers;
    }
    public ArrayList<IDParam> getParams() {
        return this.params;
    }

    public void setParams(ArrayList<IDParam> params) {
        this.params = params;
    }

    public String getPostBody() {
        return postBody;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    //Default timeout values
    private int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
    /**
     * 20 × 1000 = 20000 ms, that is 20 s.
     */
    private int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;

    /**
     * Convenience function to let us add a fully established param to our set
     * @param name the param's name
     * @param value the param's value
     * @param type the type of the param
     * @param requestType the request type of the param
     */
    public void addParam( String name,
                          Object value,
                          IDParam.IDParamType type,
                          IDParam.IDParamRequestType requestType )
    {
        this.params.add( new IDParam( name, value, type, requestType) );
    }

    //Accessors for params
    public Object getParam(String name)
    {
        // Returns "" when no param has the name, so an absent param looks the same as an empty
        // string value. The first match wins.
        Object param = "";
        for( IDParam val : params )
        {
            if( val.getName().equals(name) )
            {
                param = val.getValue();
                break;
            }
        }
        return param;
    }

    public void setParam( String name, Object value)
    {
        // Only updates an existing param. An unknown name is ignored, not added.
        for( IDParam val : params )
        {
            if( val.getName().equals(name) )
            {
                val.setValue( value );
                break;
            }
        }
    }

    //Subclasses must implement and populate a "validParams" array.
    public boolean validateRequestParams()
    {
        if( this.validParams == null )
        {
            // The base getValidParams does nothing. A subclass must assign validParams there
            // before the loop below reads it.
            this.getValidParams();
        }
        // An empty parameter list validates as true.
        for( IDParam param : this.getParams() )
        {
            if( ! this.validParams.containsKey(param.getName()) )
            {
                Log.e("IDDataFetcher", "Invalid parameter found: " + param.getName());
                return false;
            }
            // Every param must give a non-null string value to validate.
            if( param.getStringValue() == null )
            {
                Log.e("IDDataFetcher", "Value must be set for parameter : " + param.getName());
                return false;
            }
        }
        //we're valid
        return true;
    }

    public void getValidParams()
    {

    }
}
