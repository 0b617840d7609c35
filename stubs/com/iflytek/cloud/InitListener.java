// Stand-in for iFlytek's InitListener, the recognizer's engine-ready callback. IatDemo passes none
// to SpeechRecognizer.createRecognizer, so it has no members here.
package com.iflytek.cloud;

public interface InitListener {
}
