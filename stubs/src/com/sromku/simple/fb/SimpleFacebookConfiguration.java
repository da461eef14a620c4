/*
 * Stand-in for Simple Facebook's SimpleFacebookConfiguration (com.sromku.simple.fb), which no
 * registry serves: the app configures its app id, namespace, permissions and audience here. The
 * sign-in stand-in does not contact Facebook, so none of them is kept.
 */
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public final class SimpleFacebookConfiguration {

    private SimpleFacebookConfiguration() {
    }

    public static final class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
