/*
 * Gates the game's start on privacy consent. onCreate reads this activity's manifest meta-data to
 * choose between the built-in HTML text and a remote policy URL, then checks a stored consent
 * flag. If the flag is missing it shows a consent dialog that cannot be cancelled; otherwise it
 * goes straight to the network-state permission check. Agreeing saves the flag and continues to
 * that check, and disagreeing finishes the activity. After the check, the Unity player activity is
 * launched by class name.
 */
package com.game.mylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

public class MainActivity extends Activity implements DialogInterface.OnClickListener{

    /**
     * Ties the permission request to its result, which onRequestPermissionsResult matches in its
     * switch.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /** 是否使用本地的隐私协议内容 */
    boolean useLocalHtml = true;
    /** 隐私协议的地址 */
    String privacyUrl = "http://studio.example/privacy_policy.html";
    /** 本地显示的隐私协议内容 */
        final String htmlStr = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解<a href=\"http://studio.example/privacy_policy.html\">《隐私政策》</a>各条\n"+
            "款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于\n"+
            "我们免除自身责任，限制您的权力的相关条款及争议解决方式，司法管辖等内容。我们将严\n"+
            "格遵守相关法律法规和隐私政策以保护您的个人隐私。为确保您的游戏体验，我们会向您申请以下必要权限，您可选择同意或者拒绝，拒绝可能会导致无法进入本游戏。同时，我们会根据本游戏中相关功能的具体需要向您申请非必要的权限，您可选择同意或者拒绝，拒绝可能会导致部分游戏体验异常。其中必要权限包括：网络权限(必要)，联网游戏需账号数据同步。\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false for a missing key, so leaving out useLocalHtml
            // switches to the remote URL even though the field starts as true.
            this.useLocalHtml = info.metaData.getBoolean("useLocalHtml");
            this.privacyUrl = info.metaData.getString("privacyUrl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //判断是否已经同意了隐私协议
        boolean hasAccept = GetPrivacyAccept();
        // On first launch the flag reads false, so the dialog is shown; on later launches it goes
        // straight to the permission check.
        if(hasAccept){
            //如果已经同意了隐私协议，开始动态获取权限
            DoRequestPermdissions();
        }
        else    //如果未同意隐私协议，弹窗显示隐私协议内容
        {
            ShowPrivacyDialog();
        }


    }

    // 调用此函数以开始权限获取流程
    public  void DoRequestPermdissions(){
        // If the permission is already granted, the Unity activity starts at once with no system
        // prompt.
        String permission = "android.permission.ACCESS_NETWORK_STATE";
        // 检查是否有权限
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            // 请求所需权限（这里是“android.permission.ACCESS_NETWORK_STATE”）
            ActivityCompat.requestPermissions(this, new String[] {permission}, PERMISSION_REQUEST_CODE);
        }
        else
        {
            // 已经有权限了
            EnterUnityActivity();
        }
    }

    /**
     * 显示隐私协议的弹窗
     */
    private void ShowPrivacyDialog(){
        WebView webView = new WebView(this);

        if(useLocalHtml){
            // In this branch no WebViewClient is set, so tapping the policy link in htmlStr is
            // handed to the system rather than loaded in this view.
            webView.loadDataWithBaseURL(null,htmlStr, "text/html","UTF-8",null);
        }else{
            webView.loadUrl(privacyUrl);
            // 可防止调用系统浏览器
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in the same view and returning true keeps navigation inside
                    // the dialog instead of opening an external browser.
                    view.loadUrl(url);
                    return true;
                }

                // Reload once only: offline, or with a resource that keeps failing, each reload
                // errors again.
                boolean reloaded = false;

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if(!reloaded){
                        reloaded = true;
                        view.reload();
                    }
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back cannot dismiss the dialog, so the user must press one of the two buttons, and both
        // call onClick below.
        builder.setCancelable(false);
        builder.setView(webView);
        builder.setTitle("隐私政策");
        builder.setNegativeButton("不同意", this);
        builder.setPositiveButton("同意", this);
        builder.create().show();
    }

    // 权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // Both branches start the Unity activity, so a denied permission does not stop the
                // game from launching. Other request codes fall through and are ignored.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限允许
                    EnterUnityActivity();
                } else {
                    EnterUnityActivity();
                }
                return;
        }
    }

    /**
     * 点击的回调函数
     */
    @Override
    public void onClick(DialogInterface dlg, int which) {
        switch (which) {
            // BUTTON_POSITIVE is the "同意" button set in ShowPrivacyDialog, and BUTTON_NEGATIVE is
            // "不同意".
            case AlertDialog.BUTTON_POSITIVE:   // “同意”按钮
                // 记录是否同意了隐私协议
                SetPrivacyAccept(true);
                // 开始动态获取权限
                DoRequestPermdissions();
                break;
            case AlertDialog.BUTTON_NEGATIVE:   // “不同意”按钮
                // 关闭当前界面
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到原来的unity activity
     */
    private void EnterUnityActivity(){
        // MainActivity does not call finish here, so it stays under the Unity activity on the back
        // stack.
        Intent intent = new Intent();
        // 找到原unity的activity
        intent.setClassName(MainActivity.this, "com.unity3d.player.UnityPlayerActivity");
        // 跳转过去
        startActivity(intent);
    }

    /**
     * 记录是否同意了隐私协议
     * 使用的key为unityplayer的
     */
    private void SetPrivacyAccept(boolean accept){
        // apply writes in the background, but GetPrivacyAccept sees the new value at once.
        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("PlayerPrefs", MODE_PRIVATE).edit();
        // Uses the same file name and key as GetPrivacyAccept, so changing one without the other
        // would show the dialog again on every launch.
        editor.putBoolean("PrivacyAccepted", accept);
        editor.apply();
    }

    /**
     * 获取是否同意了隐私协议
     * 使用的key为unityplayer的
     */
    private boolean GetPrivacyAccept(){
        SharedPreferences prefs = MainActivity.this.getSharedPreferences("PlayerPrefs", MODE_PRIVATE);
        // Defaults to false, so consent counts as given only after an explicit "同意".
        return prefs.getBoolean("PrivacyAccepted", false);
    }
}
