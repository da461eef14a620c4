/*
 * Stand-in for Simple Facebook's OnPublishListener (com.sromku.simple.fb.listeners), which no
 * registry serves: hears the id of a published post.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {
}
