/*
 * Reads an installed package's signing certificates through PackageManager and joins each one's
 * bytes, written as hex, into a single string. getPackageSignatures returns null for a null
 * context, a null or empty package name or a package that is not installed, and getSignatureHex
 * then returns null, as it also does for an empty signature array.
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import com.fenmevo.wisdomseal.ble.constant.util.HexUtil;

/**
 * 用来获取当前的签名十六进制
 */
public abstract class SignatureUtils {

    public static String getSignatureHex(Context context, String packageName) {
        Signature[] signatures = getPackageSignatures(context, packageName);
        if (signatures == null || signatures.length == 0) return null;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < signatures.length; i++) {
            // Hex strings are appended in array order with no separator, so with two signatures
            // the boundary between them is not marked in the result.
            stringBuffer.append(HexUtil.toHexString(signatures[i].toByteArray()));
        }
        return stringBuffer.toString();
    }

    /**
     * 获取App的签名信息
     */
    private static Signature[] getPackageSignatures(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0 || context == null) return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES asks PackageManager to fill packageInfo.signatures, which the method
            // returns.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) return null;
        return packageInfo.signatures;
    }
}
