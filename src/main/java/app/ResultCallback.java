/*
 * Declares one callback that receives a boolean outcome together with a ZGJBean.
 */
package app;

import com.fenmevo.wisdomseal.bean.ZGJBean;

public interface ResultCallback {

    void getResult(boolean result, ZGJBean zgjBean);

}
