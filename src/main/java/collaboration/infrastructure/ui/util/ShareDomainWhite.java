package collaboration.infrastructure.ui.util;

import java.util.Arrays;
import java.util.List;

/**
 * The shared (public) mail domains: an address there belongs to a person, not to a company's
 * domain, so there is nothing to detect about it (O365, company mail) before the account check.
 */
public class ShareDomainWhite {
    private static final List<String> DOMAINS = Arrays.asList("qq.com", "foxmail.com", "163.com", "126.com",
            "yeah.net", "sina.com", "sina.cn", "sohu.com", "139.com", "aliyun.com", "gmail.com", "hotmail.com",
            "outlook.com", "live.com", "yahoo.com", "icloud.com");

    public static boolean isInShareDomainWhite(String email) {
        int at = email == null ? -1 : email.lastIndexOf('@');
        return at >= 0 && DOMAINS.contains(email.substring(at + 1).trim().toLowerCase());
    }
}
