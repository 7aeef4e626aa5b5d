/*
 * Implements the user system on top of the ChannelInterface SDK. It forwards login, logout,
 * payment, data reports, user-centre and channel-ID requests to that SDK, and reports results to
 * the game through UserSystemCallback. Login is ignored until the init callback sets _isInited. A
 * failed init instead shows a dialog whose button ends the process. Payment and report data arrive
 * as JSON and are read field by field. Malformed JSON or SDK exceptions are only printed, so the
 * game receives no callback in those cases.
 */
package com.pelvero.usersystem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelvero.ExtraApiConstants;
import com.pelvero.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.exception.JunhaiRuntimeException;

public class UserSystemImpl extends UserSystemBase {
    /**
     * Set only by the init callback: true after retCode 0, false after any other code.
     */
    private boolean _isInited = false;

	@Override
	public void initSDK() {
		IDispatcherCb initCallback = new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject jsonObject) {
				LogUtil.LOGD("init retCode:%d channelId:%s "
								+ "gameChannelId:%s", retCode,
						ChannelInterface.getChannelID(),
						ChannelInterface.getGameChannelId());
				LogUtil.LOGD("init json: " + jsonObject);
				// retCode 0 means success. The game is told through kActionInit with an empty
				// message, which UserSystemCallback may hold back until the native layer is ready.
				if (retCode == 0) {
					LogUtil.LOGD("独代sdk初始化成功!");
                    _isInited = true;
					UserSystemCallback.
							getInstance().
							nativeCallback(USAction.kActionInit, "");
				} else {
					LogUtil.LOGE("独代sdk初始化失败!");
                    _isInited = false;
					// Dialogs must be built and shown on the UI thread, so the failure prompt is
					// posted there.
					mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //提示信息
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("提示");
                            builder.setMessage("初始化失败，请退出游戏再次尝试。");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // Confirming finishes the Activity unless it is already
                                    // finishing, then kills the current process.
                                    if (!mActivity.isFinishing())
                                        mActivity.finish();
                                    //杀死进程
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
				}
			}
		};
		ChannelInterface.init(mActivity, true, initCallback);
	}

    @Override
    public void login() {
        // Before a successful init this does nothing. The shared LoginListener instance is passed
        // as both listener arguments.
        if (_isInited) {
            ChannelInterface.login(mActivity, LoginListener.getInstance(), LoginListener.getInstance());
        }
    }

	@Override
	public void logout() {
		// The switch-account path reports a logout only when retCode is 0. The plain logout path
		// reports it whatever retCode is.
		if (ChannelInterface.isSupportSwitchAccount()) {
            //首先判断是否支持切换账号
			LogUtil.LOGD("This agent support SwitchAccount");
			ChannelInterface.switchAccount( mActivity, new IDispatcherCb() {
				@Override
				public void onFinished(int retCode, JSONObject jsonObject) {
					LogUtil.LOGD("switchAccount callback："+ retCode);
					if(retCode == 0){
						UserSystemCallback.
								getInstance().
								nativeCallback(USAction.kActionLogout, "");
					}
				}
			});
		} else {
            //如果不支持切换账号就直接登出
			LogUtil.LOGD("This agent not support SwitchAccount");
			ChannelInterface.logout(mActivity, new IDispatcherCb() {
				@Override
				public void onFinished(int retCode, JSONObject jsonObject) {
					LogUtil.LOGD("logout callback："+ retCode);
					UserSystemCallback.
							getInstance().
							nativeCallback(USAction.kActionLogout, "");
				}
			});
		}
	}

	@Override
	public void purchase(JSONObject productJson) {
		String productName =null;//商品名称
		String productDesc =null;//商品描述
		try {
			String roleID        = productJson.getString("roleId");         //角色ID
			String roleName      = productJson.getString("roleName");		//角色名称
			String uServerId     = productJson.getString("uServerId");      //服务器ID
			String orderID       = productJson.getString("orderId");        //游戏订单号
			String produceID     = productJson.getString("productId");      //商品ID
			productName          = productJson.getString("productName");    //商品名称
			productDesc          = productJson.getString("productDesc");    //商品描述
			// Example: payMoney 6 becomes realPayMoney 600. A missing key anywhere above throws
			// JSONException, so buy is skipped.
			int realPayMoney     = productJson.getInt("payMoney") * 100;    //商品金额(分)
			int productCount     = productJson.getInt("productCount");		//商品数量
			String callbackUrl   = productJson.getString("notifyURL");	    //回调地址

			LogUtil.LOGD("支付参数: %s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n" +
							"%s\n",
					orderID,
					roleID,
					roleName,
					uServerId,
					productName,
					produceID,
					productDesc,
					realPayMoney,
					callbackUrl);
			try {
				// The payment result goes to PayListener, not back to this method. A
				// JunhaiRuntimeException from buy is only printed.
				ChannelInterface.buy(mActivity,
						orderID,
						roleID,
						roleName,
						uServerId,
						productName,
						produceID,
						productDesc,
						productCount,
						realPayMoney,
						callbackUrl,
						PayListener.getInstance());
			} catch (JunhaiRuntimeException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void extraAPI(int flag, String msg) {
		LogUtil.LOGD("flag: %d, msg:%s", flag, msg);
		switch (flag) {
			case ExtraApiConstants.SDK_RECORD_CREATE_ROLE:
			case ExtraApiConstants.SDK_RECORD_ENTER_SERVER:
			case ExtraApiConstants.SDK_RECORD_LEVEL_UPDATE: {
				//flag 100~102 对应上报的action值
				int[] reportActions = {2, 1, 3};
				try{
					JSONObject json = new JSONObject(msg);
					String uServerId    = json.getString("uServerId");     //服务器ID
					String serverName   = json.getString("serverName");	   //服务器名称
                    String roleId       = json.getString("roleId");        //角色ID
                    String roleName     = json.getString("roleName");      //角色名称
					String roleLevel    = json.getString("roleLevel");     //角色等级
                    String vipLevel     = json.getString("vipLevel");      //vip等级
					String roleCreateTime   = json.getString("roleCreateTime");    //角色创建时间
					String serverTime       = json.getString("serverTime");       //服务器时间
                    String remainGold		= json.getString("remainGold");   //剩余游戏币
                    String remainGoldBind	= json.getString("remainGoldBind"); //剩余绑定代币

					HashMap<String, Object> params = new HashMap<String, Object>();
					// The index is flag minus SDK_RECORD_CREATE_ROLE, so the three flags must be
					// consecutive. Example: SDK_RECORD_LEVEL_UPDATE sits at offset 2 and reports
					// action 3.
					params.put("action", reportActions[flag - ExtraApiConstants.SDK_RECORD_CREATE_ROLE]);
					params.put("serverID",uServerId);
					params.put("serverName",serverName);
					params.put("roleID",roleId);
					params.put("roleName",roleName);
					// roleLevel, vipLevel, remainGold, roleCreateTime and serverTime arrive as
					// strings and must hold decimal integers, because they are parsed here rather
					// than read as JSON numbers.
					params.put("roleLevel",Integer.parseInt(roleLevel));
					params.put("vipLevel",Integer.parseInt(vipLevel));
					params.put("balance",Integer.parseInt(remainGold));
					params.put("partyName","unknown");//玩家所在的公会
					params.put("role_create_time", Long.parseLong(roleCreateTime));
					params.put("role_update_time", Long.parseLong(serverTime)); //记录服务器时间
					LogUtil.LOGD("name: %s flag: %d roleCreateTime: %s serverTime: %s", roleName, flag, roleCreateTime, serverTime);
					try{
						ChannelInterface.uploadUserData(mActivity, params);
					}catch(JunhaiRuntimeException e){
						e.printStackTrace();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
				break;
			}
			case ExtraApiConstants.SDK_LOGIN_VERIFICATION:
				try {
					// The game's login-verification response string is handed to the SDK
					// unchanged.
					ChannelInterface.onLoginRsp(msg);
				} catch (JunhaiRuntimeException e) {
					e.printStackTrace();
				}
				break;
			case ExtraApiConstants.SDK_RECORD_CONSUME: {
				try{
					JSONObject json = new JSONObject(msg);
					HashMap<String, Object> params = new HashMap<String, Object>();

					// Consumption reports use the fixed action 4. Coin amounts are read as doubles
					// and itemCount as an int.
					params.put("action", 4);
					params.put("uid",json.getString("userId"));
					params.put("roleID",json.getString("roleId"));
					params.put("roleName",json.getString("roleName"));
					params.put("serverID",json.getString("uServerId"));
					params.put("CONSUME_COIN",json.getDouble("consumeGold"));
					params.put("CONSUME_BIND_COIN",json.getDouble("consumeGoldBind"));
					params.put("REMAIN_COIN",json.getDouble("remainGold"));
					params.put("REMAIN_BIND_COIN",json.getDouble("remainGoldBind"));
					params.put("ITEM_COUNT",json.getInt("itemCount"));
					params.put("ITEM_NAME",json.getString("itemName"));
					params.put("ITEM_DESC",json.getString("itemDesc"));
					try {
						ChannelInterface.uploadUserData(mActivity, params);
					}catch(JunhaiRuntimeException e) {
						e.printStackTrace();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			}
			case ExtraApiConstants.SDK_GET_USER_CERTIFICATION:{
				ChannelInterface.getPlayerInfo(mActivity, new IDispatcherCb() {
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						// The callback is sent even if building jsObj fails part-way, carrying
						// whatever fields were set. jsData is left out when the SDK returns no
						// JSON.
						JSONObject jsObj = new JSONObject();
						try {
							jsObj.put("type", "getUserCertification");
							jsObj.put("code", code);
							if(jsonObject != null){
								jsObj.put("jsData", jsonObject.toString());
							}
						} catch (JSONException e) {
							LogUtil.LOGD("json异常,获取认证信息失败!!");
							e.printStackTrace();
						}
						UserSystemCallback.getInstance().nativeCallback(USAction.kActionExtraApi, jsObj.toString());
					}
				});
				break;
			}
			default:
				break;
		}
	}

	@Override
    public boolean hasUserCenter() {
        String itemName = ChannelInterface.hasUserCenter();
        // A user centre exists when the SDK returns a non-empty name.
        return itemName != null && !itemName.isEmpty();
    }

    @Override
    public void openUserCenter() {
        String itemName = ChannelInterface.hasUserCenter();
        LogUtil.LOGD("openUserCenter："+ itemName);
        // Only the name "ysdk" opens a centre. Any other name does nothing, and the open result is
        // only logged.
        switch (itemName) {
            case "ysdk":
                ChannelInterface.openUserCenter(mActivity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if( retCode == 0 ) {
                            LogUtil.LOGD("open user center success");
                        } else {
                            LogUtil.LOGE("open user center fail");
                        }
                    }
                });
                break;
        }
    }

    @Override
    public String getChannelId() {
        // Returns getGameChannelId, which initSDK logs separately from getChannelID.
        return ChannelInterface.getGameChannelId();
    }
}
