/*
 * Declares no members, so only its type distinguishes an instance.
 */
package de.belrovel.bestbrokers.events;

public class OrderPush {
}
