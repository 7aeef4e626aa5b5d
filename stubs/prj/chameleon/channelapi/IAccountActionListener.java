// Stand-in for the Junhai channel framework's account listener (prj.chameleon.channelapi).
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
