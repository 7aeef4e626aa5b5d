// Stand-in for the Junhai channel framework's logged-in user record (prj.chameleon.channelapi).
package prj.chameleon.channelapi;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
