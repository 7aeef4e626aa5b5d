// Stand-in for the Junhai channel framework's Application base class (prj.chameleon.channelapi).
package prj.chameleon.channelapi;

import android.app.Application;

public class ChameleonApplication extends Application {
}
