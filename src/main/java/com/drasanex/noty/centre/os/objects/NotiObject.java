/*
 * Carries one notification's identifiers, text, time and a clear flag, either passed field by
 * field or unpacked from an Intent's extras. Getters and setters give plain read and write access
 * with no checks.
 */
package com.drasanex.noty.centre.os.objects;

import android.content.Intent;

public class NotiObject {

    private String keyOrId, tag, packageName, title, content;
    private long time;
    private boolean clearState;

    /**
     * Constructors
     */

    public NotiObject() {
    }

    /**
     * Parameters follow field order; time and clearState are stored as given, with no range or
     * null checks.
     */
    public NotiObject(String keyOrId, String tag, String packageName, String title, String content, long time, boolean clearState) {
        this.keyOrId = keyOrId;
        this.tag = tag;
        this.packageName = packageName;
        this.title = title;
        this.content = content;
        this.time = time;
        this.clearState = clearState;
    }

    /**
     * Reads the extras under fixed keys (KEY_OR_ID, TAG, PACKAGE, TITLE, CONTENT, TIME, STATE), so
     * any sender has to use the same key strings. A missing string extra leaves its field null.
     */
    public NotiObject(Intent intent) {
        this.keyOrId = intent.getStringExtra("KEY_OR_ID");
        this.tag = intent.getStringExtra("TAG");
        this.packageName = intent.getStringExtra("PACKAGE");
        this.title = intent.getStringExtra("TITLE");
        this.content = intent.getStringExtra("CONTENT");
        // A missing TIME extra gives -1, which callers can take to mean no time was sent.
        this.time = intent.getLongExtra("TIME", -1);
        // A missing STATE extra gives false.
        this.clearState = intent.getBooleanExtra("STATE", false);
    }

    /**
     * Getters And Setters
     */

    public String getKeyOrId() {
        return keyOrId;
    }

    public void setKeyOrId(String keyOrId) {
        this.keyOrId = keyOrId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isClearState() {
        return clearState;
    }

    public void setClearState(boolean clearState) {
        this.clearState = clearState;
    }
}
