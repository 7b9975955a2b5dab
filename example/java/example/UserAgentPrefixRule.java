package example;

import com.solvavo.commons.dbrules.IDeviceIdentifierRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample settings' user-agent rule (deviceidentifier.uaprefix): matches a user agent that is
 * not in devicemaster to the device whose user agent shares its longest prefix of whole words,
 * keeping at least the first two words. "A/1 (B; C) D/2" gives "A/1 (B; C)%", then "A/1 (B;%".
 */
public class UserAgentPrefixRule implements IDeviceIdentifierRule {

	public List getDeviceIdentifierPatterns(String userAgent) {
		List patterns = new ArrayList();
		int firstSpace = userAgent.indexOf(' ');
		for (int end = userAgent.lastIndexOf(' '); end > firstSpace; end = userAgent.lastIndexOf(' ', end - 1)) {
			patterns.add(userAgent.substring(0, end) + "%");
		}
		return patterns;
	}
}
