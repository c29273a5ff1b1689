/*
 * Opens the ShareSDK one-key share panel with a title, text, link and one image, falling back to
 * the app logo from the home data when no image is given. showImgShare attaches its own callback:
 * after a completed share it reports the share to the server with a ShareAction and toasts the
 * reply code. showShare instead passes the outcome to whatever listener was stored on the shared
 * instance through setCallBackListener. Both methods use the same URL for the title link and for
 * the shared link.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.ShareAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShareResult;
import com.ralnevio.wanbotongcheng.R;

import java.util.HashMap;
import java.util.List;

public class ShareUtils {
    private static ShareUtils shareUtils;

    public static synchronized ShareUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareUtils();
        }
        return shareUtils;
    }
    /**
     * Shared by all callers of the singleton; showShare passes whatever value was last set here,
     * which is null if none was.
     */
    private PlatformActionListener listener;
    public void setCallBackListener(PlatformActionListener listener){
        this.listener = listener;
    }
    /**
     * imgUrls is a single URL despite its name; only null triggers the logo fallback, so an empty
     * string goes to the panel unchanged.
     */
    public void showImgShare(final Context context, String title, String content, String imgUrls,final int shareType, final String userId, final String shareId ,String shreUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(shreUrl);
        // text是分享文本
        oks.setText(content);
        oks.setUrl(shreUrl);
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // imageUrl图片网络路径，没有时使用应用logo
        if (imgUrls != null) {
            oks.setImageUrl(imgUrls);
        } else {
            String logoUrl = WiseSiteApplication.getContext().getHomeResult().getAbout().logoImageUrl;
            oks.setImageUrl(logoUrl);
        }
        // 启动分享GUI
        oks.show(context);
        oks.setCallback(new PlatformActionListener(){

            @Override
            public void onCancel(Platform platform, int i) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // No server report is made for shares to the WechatFavorite platform or when
                // shareType is 6; for example, shareType 6 returns here on any platform.
                String shareTyp = platform.getName();
                if((shareTyp.equals("WechatFavorite"))||(shareType==6)){
                    return;
                }
                ShareAction shareAction = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"share");
                shareAction.setShareType(shareType);
                shareAction.setUserId(userId);
                shareAction.setTargetId(shareId);
                ProtocolManager.getProtocolManager().submitAction(shareAction);
                // Reply codes: 500 is success with the points earned, 501 is an unknown member
                // account, 503 is an interface error, and 504 is success with today's point limit
                // reached. Any other code shows nothing, and errors are ignored.
                shareAction.setActionListener(new SoapAction.ActionListener<ShareResult>() {
                    @Override
                    public void onSucceed(ShareResult result) {

                        switch (result.info){
                            case 500:
                                Toast.makeText(context, "分享成功,获得"+result.add_jifen+"积分", Toast.LENGTH_SHORT).show();
                                break;
                            case 501:
                                Toast.makeText(context, "会员账号不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 503:
                                Toast.makeText(context, "接口异常", Toast.LENGTH_SHORT).show();
                                break;
                            case 504:
                                Toast.makeText(context, "分享成功,积分获取已达今日最大次数", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    @Override
                    public void onError(int resultCode) {
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Only a failed share gives feedback here; a cancelled share does nothing.
                Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void showShare(final Context context, String title, String content, List<String> imgUrls ,String shreUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(shreUrl);
        // text是分享文本
        oks.setText(content);
        oks.setUrl(shreUrl);
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // imageUrl图片网络路径，没有时使用应用logo
        if (imgUrls != null && !imgUrls.isEmpty()) {
            oks.setImageUrl(imgUrls.get(0));
        } else {
            String logoUrl = WiseSiteApplication.getContext().getHomeResult().getAbout().logoImageUrl;
            oks.setImageUrl(logoUrl);
        }
        // 启动分享GUI
        oks.show(context);
        // The panel's result goes to the stored listener, so callers should call
        // setCallBackListener before showShare to receive it.
        oks.setCallback(listener);
    }
}
