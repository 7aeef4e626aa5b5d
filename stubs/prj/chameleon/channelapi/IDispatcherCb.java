// Stand-in for the Junhai channel framework's result callback (prj.chameleon.channelapi).
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
