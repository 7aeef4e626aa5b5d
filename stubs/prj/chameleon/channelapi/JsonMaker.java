// Stand-in for the Junhai channel framework's JSON builder (prj.chameleon.channelapi): the login
// answer a channel hands the game.
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String userName, String sessionId, String channelId,
                                               boolean isGuest, String others) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("user_name", userName);
        json.put("session_id", sessionId);
        json.put("channel", channelId);
        json.put("guest", isGuest);
        json.put("others", others);
        return json;
    }
}
