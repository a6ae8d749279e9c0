/*
 * Stand-in for the FadeInTextView library (believe.cht.fadeintextview), which no registry serves:
 * only the members the app calls. Told when a FadeInTextView starts and finishes showing its text.
 */
package believe.cht.fadeintextview;

public interface TextViewListener {
    void onTextStart();

    void onTextFinish();
}
