// Stand-in for the CodeInputView library (com.raycoarana.codeinputview): not served by any registry here.
package com.raycoarana.codeinputview;

/** Told with the whole code once every digit box of a CodeInputView is filled. */
public interface OnCodeCompleteListener {
    void onCompleted(String code);
}
