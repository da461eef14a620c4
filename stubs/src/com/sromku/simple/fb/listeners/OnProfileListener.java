/*
 * Stand-in for Simple Facebook's OnProfileListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears the profile of the signed-in user.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
