/*
 * Declares no members, so an instance carries nothing beyond its type.
 */
package de.belrovel.bestbrokers.events;

public class NewAvatarEvent {
}
