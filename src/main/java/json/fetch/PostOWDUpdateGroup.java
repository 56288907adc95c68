/*
 * Body for postUpdateGroup: the API key plus a ThermostatHelper.SetGroup object, which
 * validationArray marks with O where the plain string gets S.
 */
package json.fetch;

import com.obdero.owd5.ThermostatHelper;

import valdalia.network.PostValues;

public class PostOWDUpdateGroup extends PostValues {
    public PostOWDUpdateGroup(String apiKey, ThermostatHelper.SetGroup setGroup) {
        put("APIKEY", apiKey);
        put("SetGroup", setGroup);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-O:SetGroup"};
    }
}
