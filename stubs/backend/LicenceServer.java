/*
 * Stand-in: the licence-and-upgrade server (checkAuthAndCheckUpgrade, called through
 * HttpHelper.request by JSBean.initUpdate and ZGJPlatformUpdate). It always refuses: every reply
 * is <CODE>n</CODE><MSG>Base64 of the GBK message</MSG>, the form UpdateUtil.parsingUpdateData
 * reads for a non-zero code. It holds no key and reads nothing of the encrypted request.
 *
 * java: LicenceServer.start(0) -> port(), stop().  Command line: LicenceServer <port>
 */
package backend;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Base64;

public class LicenceServer {

    public static final String PATH = "/checkAuthAndCheckUpgrade";
    /** no licence for this device */
    public static final String CODE_REFUSED = "1";
    /** the request is not an <EasysignBegin>…<EasysignEnd> envelope */
    public static final String CODE_BAD_REQUEST = "2";

    private final HttpCore http;

    private LicenceServer(final PrintStream log) {
        http = new HttpCore(new HttpCore.Handler() {
            @Override
            public HttpCore.Response handle(HttpCore.Request r) {
                String body = r.text();
                boolean envelope = body.startsWith("<EasysignBegin>") && body.endsWith("<EasysignEnd>");
                String code = envelope ? CODE_REFUSED : CODE_BAD_REQUEST;
                String msg = envelope ? "未获得使用授权，请联系管理员" : "请求格式错误";
                log.println("licence: " + r.method + " " + r.path + " (" + r.body.length + " bytes) refused with code " + code);
                String reply = "<CODE>" + code + "</CODE><MSG>"
                        + Base64.getEncoder().encodeToString(msg.getBytes(Charset.forName("GBK"))) + "</MSG>";
                return HttpCore.Response.text(200, "text/xml;charset=utf-8", reply);
            }
        }, null);
    }

    public static LicenceServer start(int port) throws IOException {
        return start(port, System.out);
    }

    public static LicenceServer start(int port, PrintStream log) throws IOException {
        LicenceServer s = new LicenceServer(log);
        s.http.start(port);
        return s;
    }

    public int port() {
        return http.port();
    }

    /** the value for the pref updateUrl */
    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        LicenceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("licence server listening, always refusing  (pref updateUrl = " + s.url() + ")");
        Thread.currentThread().join();
    }
}
