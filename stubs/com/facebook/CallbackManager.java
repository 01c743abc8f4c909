// Stand-in for the Facebook SDK (sign-in and share): the login and share screens are started for
// a result (LoginManager, ShareDialog), and the activity hands that result here. A result with the
// extra "error" is an error; RESULT_OK is a success read from its extras; anything else a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public interface SuccessReader<T> {
        T read(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, SuccessReader<T> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final SuccessReader<T> reader;

        Registration(FacebookCallback<T> callback, SuccessReader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(reader.read(data));
            } else {
                callback.onCancel();
            }
        }
    }
}
