/*
 * Gives a job's Params and CustomFields. Impl packs both into a private Bundle under the keys
 * "params" and "formFields" at construction and reads them back by those keys on every get.
 */
package com.evtania.app.support.appcompat;

import android.os.Bundle;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

public interface JobActivity {

    Params getParams();

    CustomFields getCustomFields();

    class Impl implements JobActivity {
        private final Bundle params;

        public Impl(Params params, CustomFields customFields) {
            this.params = new Bundle();
            // Each key here must match the key that its getter reads.
            this.params.putParcelable("params", params);
            this.params.putParcelable("formFields", customFields);
        }

        @Override
        public Params getParams() {
            return this.params.getParcelable("params");
        }

        @Override
        public CustomFields getCustomFields() {
            return this.params.getParcelable("formFields");
        }
    }
}
