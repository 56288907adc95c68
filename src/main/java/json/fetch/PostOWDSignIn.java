/*
 * Body for postSignIn, the one request without a session id; besides user name and password it
 * sends the customer id and the client version, which FrgWelcome takes from DataFetcherOWD and
 * Config.
 */
package json.fetch;

import valdalia.network.PostValues;

public class PostOWDSignIn extends PostValues {
    public PostOWDSignIn(String apiKey, String userName, String password, int customerId, int clientVersion) {
        put("APIKEY", apiKey);
        put("UserName", userName);
        put("Password", password);
        put("CustomerId", customerId);
        put("ClientVersion", clientVersion);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-S:UserName", "-S:Password", "-I:CustomerId", "-I:ClientVersion"};
    }
}
