/*
 * Stand-in for Simple Facebook's SimpleFacebookConfiguration (com.sromku.simple.fb), which no
 * registry serves: keeps the app id, namespace, permissions and audience the app configures. The
 * sign-in stand-in does not contact Facebook, so it reads none of them.
 */
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public final class SimpleFacebookConfiguration {

    private final String mAppId;
    private final String mNamespace;
    private final Permission[] mPermissions;
    private final SessionDefaultAudience mDefaultAudience;
    private final boolean mAskForAllPermissionsAtOnce;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = builder.mPermissions;
        mDefaultAudience = builder.mDefaultAudience;
        mAskForAllPermissionsAtOnce = builder.mAskForAllPermissionsAtOnce;
    }

    public static final class Builder {

        private String mAppId;
        private String mNamespace;
        private Permission[] mPermissions;
        private SessionDefaultAudience mDefaultAudience;
        private boolean mAskForAllPermissionsAtOnce;

        public Builder() {
        }

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
            mDefaultAudience = defaultAudience;
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            mAskForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
