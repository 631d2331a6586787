/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush SDK (not served here): the
 * answer to setting the alias and tags, 0 for success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
