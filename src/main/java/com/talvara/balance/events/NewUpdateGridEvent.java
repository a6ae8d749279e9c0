/*
 * Empty marker type, distinct from the nested Events.NewUpdateGridEvent class.
 */
package com.talvara.balance.events;

public class NewUpdateGridEvent {

    public NewUpdateGridEvent(){ ;}
}
