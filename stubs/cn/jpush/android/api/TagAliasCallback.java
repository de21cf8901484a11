// Stand-in for the JPush client's tag/alias callback (cn.jpush.android.api): told the result of setting tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
