/*
 * Wraps a server JSON object and turns its "services" array into a list of AuthType values. The
 * list answers whether the user exists for a given auth type or for any type, and the raw JSON
 * stays available through GetData.
 */
package com.galvano.platform.account.model;

import com.galvano.platform.common.core.AuthType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistUser {
    private List<AuthType> mExistUserAuthType = new ArrayList<AuthType>();
    private JSONObject mData;
    public ExistUser(JSONObject data){
        mData = data;
        if(data != null) {
            try {

                // If "services" is missing or is not an array, JSONException leaves the list
                // empty, so both checks return false.
                JSONArray jsonServices = data.getJSONArray("services");

                for (int i = 0; i < jsonServices.length(); i++) {
                    // optInt gives 0 for non-numeric entries, and zeros are skipped. For example,
                    // [1, 0, "x"] keeps only AuthType.valueOf(1).
                    int auth = jsonServices.optInt(i);
                    if (auth != 0) {
                        mExistUserAuthType.add(AuthType.valueOf(auth));
                    }
                }
            }catch(JSONException e){
                ;
            }
        }
    }

    public boolean IsExistUser(AuthType type){
        for (AuthType authType : mExistUserAuthType) {
            if (authType == type) {
                return true;
            }
        }
        return false;
    }

    public boolean IsExistUserAll(){
        // True once at least one nonzero service id was parsed.
        return !(mExistUserAuthType.isEmpty());
    }

    public JSONObject GetData(){
        return mData;
    }
}
