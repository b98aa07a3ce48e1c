/*
 * Handles QR codes scanned while registering a company. handleDecode passes non-empty decoded text
 * to analysisString, which routes it by case-insensitive substring checks to an account,
 * corporation, activation or fallback handler. Query values are read through getUrlPramValueByName
 * on the lowercased text. A corporation code triggers an async lookup that opens the detail screen
 * on success. Paths that stay on this screen send R.id.restart_preview through the inherited
 * handler so scanning resumes.
 */
package mimeno.app;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import mimeno.app.login.GetRegisterCorporation;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.CaptureActivity;
import collaboration.infrastructure.ui.InsideWebActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册企业扫描完成后跳转到 AddCompanyCaptureActivity,处理注册企业二维码扫描返回信息
 *
 */
public class AddCompanyCaptureActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so the inherited title bar, hint views and scan frame exist before they are
        // restyled below.
        super.onCreate(savedInstanceState);
        initAbTitleBar();
        hintView2.setText(getString(R.string.add_company_capture_scan_tips));
        hintView2.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        mCropLayout.setBackgroundResource(R.drawable.corporation_scan_frame);
        mQrLineView.setBackgroundResource(R.drawable.corporation_scan_line);
    }

    private void initAbTitleBar() {
        AbTitleBar abTitleBar = this.getTitleBar();
        abTitleBar = getTitleBar();
        abTitleBar.setTitleText(R.string.capture_title);
        abTitleBar.setLogo(R.drawable.btn_register_close_selector);
    }

    @Override
    public void handleDecode(String result) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        // Empty decode results are dropped here without routing, toast or preview restart.
        if (!TextUtils.isEmpty(result)) {
            analysisString(result);
        }
    }

    /**
     * 分析扫描结果字符串
     *
     * @param readData
     */
    private void analysisString(String readData) {
        // Checks are plain substring tests anywhere in the text, not a parsed host, and the
        // account host is tested first. For example, text containing the second host and "?cid="
        // goes to dealCorporation even if it also contains "said", because the cid branch is
        // checked first.
        if (readData.toLowerCase().contains("m.office-app.example")) {
            if (readData.toLowerCase().contains("accountname")) {
                // 扫描账户二维码
                dealAccount(readData);
            } else {
                // 处理其他
                dealOther(readData);
            }
        } else if (readData.toLowerCase().contains("qr.office-app.example")) {
            // 属于注册域名
            if (readData.toLowerCase().contains("cid")) {
                // 扫描公司二维码
                dealCorporation(readData);
            } else if (readData.toLowerCase().contains("said") && (readData.toLowerCase().contains("&c") || readData.toLowerCase().contains("?c"))) {
                // 企业激活码----直接跳转激活界面
                dealActivation(readData);
            } else {
                dealOther(readData);
            }
        } else {
            // 处理其他
            dealOther(readData);
        }
    }

    /**
     * 处理扫描账号二维码结果
     *
     * @param readData
     */
    private void dealAccount(String readData) {
        // Account type defaults to 1 when the parameter is absent, so only a present but
        // non-numeric value falls back to dealOther.
        int accountType = 1;
        // Keys are lowercased to match the lowercased URL, so returned values are lowercase too.
        String accountName = getUrlPramValueByName(readData.toLowerCase(), "accountName".toLowerCase());
        String accountTypeStr = getUrlPramValueByName(readData.toLowerCase(), "accountType".toLowerCase());

        if (TextUtils.isEmpty(accountTypeStr)) {
            accountType = 1;
        } else {
            try {
                accountType = Integer.parseInt(accountTypeStr);
            } catch (NumberFormatException exception) {
                dealOther(readData);
                return;
            }
        }

        // Only types 1, 10 and 30 with a non-empty name count as an account code; for example
        // accountType=20 falls through to dealOther.
        if (TextUtils.isEmpty(accountName) || !(accountType == 1 || accountType == 10 || accountType == 30)) {
            dealOther(readData);
        } else {

            // A recognised account code only shows a prompt, and preview restarts after 3000 ms.
            showToast(R.string.scan_account_qr_prompt);
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
        }
    }

    /**
     * 处理扫描企业二维码结果
     *
     * @param readData
     */
    private void dealCorporation(String readData) {
        // The id is read from lowercased text, so Guid.parse receives a lowercase string.
        String coporationId = getUrlPramValueByName(readData.toLowerCase(), "cid");
        if (!TextUtils.isEmpty(coporationId)) {
            try {
                getCorporationInfo(Guid.parse(coporationId));
            } catch (IllegalArgumentException e) {
                dealOther(readData);
            }
        } else {
            dealOther(readData);
        }
    }

    private void dealActivation(String readData) {
        String said = getUrlPramValueByName(readData.toLowerCase(), "said");
        String c = getUrlPramValueByName(readData.toLowerCase(), "c");

        // Both said and c must be non-empty; an empty value such as "?c=&said=1" yields "" and is
        // sent to dealOther.
        if (TextUtils.isEmpty(said) || TextUtils.isEmpty(c)) {
            dealOther(readData);
        } else {
            Intent intent = new Intent(this, RegisterWebActivity.class);
            intent.putExtra("Url", CollaborationHeart.scanActivationResult(said, c));
            startActivity(intent);
            // Finishing closes the scanner, so back navigation from the activation page skips it.
            finish();
        }
    }

    /**
     * 处理扫描其他结果
     *
     * @param readData
     */
    private void dealOther(String readData) {
        // Only the first extracted URL is opened, and the scanner stays in the back stack.
        List<String> contanersUrlList = InsideWebActivity.extractUrls(readData);
        if (contanersUrlList != null && contanersUrlList.size() > 0) {
            Intent intent = new Intent(this, InsideWebActivity.class);
            intent.putExtra("Url", contanersUrlList.get(0));
            startActivity(intent);
        } else {
            // With no URL, the raw text is shown and preview restarts after 3 seconds.
            Toast.makeText(getApplicationContext(), readData, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
        }
    }

    /**
     * 获取企业信息，并跳转到显示详情界面
     *
     * @param corporationId
     */
    private void getCorporationInfo(Guid corporationId) {
        // The loading view shown here is dismissed in every success and failure branch below.
        LoadingView.show(this, this, R.string.scan_already_wait);
        GetRegisterCorporation getRegisterCorporation = new GetRegisterCorporation(corporationId);
        CollaborationHeart.getRegisterGlobalEngine().invokeAsync(getRegisterCorporation, 3, true, new HttpEngineHandleStatusCallBack(this, R.string.load_corparation_filed_scan_again, true) {
            @Override
            public void handleStatusSuccess(final HttpInvokeItem item, boolean isResultCache) {
                GetRegisterCorporation.GetRegisterCorporationResult getRegisterCorporationResult = ((GetRegisterCorporation) item).getOutput();
                // Code 0 with a corporation whose id is non-empty opens the detail screen; codes
                // -1 and -2 mean the corporation does not exist; any other code asks the user to
                // scan again.
                if (getRegisterCorporationResult.code == 0) {
                    if (getRegisterCorporationResult != null && getRegisterCorporationResult.corporation != null && !Guid.isNullOrEmpty(getRegisterCorporationResult.corporation.id)) {
                        LoadingView.dismiss();
                        Intent intent = new Intent(AddCompanyCaptureActivity.this, CaptureCompanyActivity.class);
                        // The corporation object itself is handed to CaptureCompanyActivity as an
                        // extra.
                        intent.putExtra("corporation", getRegisterCorporationResult.corporation);
                        startActivity(intent);
                        finish();
                    } else {
                        LoadingView.dismiss();
                        showToast(R.string.load_corparation_filed_scan_again);
                        handler.sendEmptyMessage(R.id.restart_preview);
                    }
                } else if (getRegisterCorporationResult.code == -1 || getRegisterCorporationResult.code == -2) {
                    LoadingView.dismiss();
                    showToast(R.string.corporation_not_exist);
                    handler.sendEmptyMessage(R.id.restart_preview);
                } else {
                    LoadingView.dismiss();
                    showToast(R.string.load_corparation_filed_scan_again);
                    handler.sendEmptyMessage(R.id.restart_preview);
                }
            }

            @Override
            public void handleStatusFailure(final HttpInvokeItem item, boolean isResultCache) {
                // On failure, preview restarts immediately, with no delay.
                LoadingView.dismiss();
                handler.sendEmptyMessage(R.id.restart_preview);
            }
        });
    }

    /**
     * 获取url中参数的键和值
     *
     * @param url
     * @return
     */
    public Map<String, String> getUrlPramNameAndValue(String url) {
        // Group 2 is the shortest name up to the first '=', group 3 the value up to the next '&'.
        // Tracing "x?cid=ab&said=5" gives {cid=ab, said=5}.
        String regEx = "(\\?|&+)(.+?)=([^&]*)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(url);
        Map<String, String> paramMap = new LinkedHashMap<String, String>();

        while (m.find()) {
            String paramName = m.group(2);
            String paramVal = m.group(3);
            // A repeated key keeps its last value, while LinkedHashMap keeps its first insertion
            // position.
            paramMap.put(paramName, paramVal);
        }
        return paramMap;
    }

    /**
     * 获取URL里的参数值
     *
     * @param url
     * @param name
     * @return
     */
    private String getUrlPramValueByName(String url, String name) {
        Map<String, String> map = getUrlPramNameAndValue(url);
        // A missing key yields "" rather than null, so callers' isEmpty checks treat missing and
        // empty values alike.
        String value = "";
        if (map.containsKey(name)) {
            value = map.get(name);
        }
        return value;
    }
}
