/*
 * Contract to save keyed string preferences, fetch a string asynchronously, set a listener and
 * read a status.
 */
package app.prefs;

import async.AsyncResult;

public interface Preferences {

    void savePreference(String key, String value);

    AsyncResult<String> fetchString();

    public interface Callback {}

    void setListener(Callback listener);

    String getStatus();


}
