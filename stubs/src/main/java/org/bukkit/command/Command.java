// Stand-in, not the real server API.
package org.bukkit.command;

public abstract class Command {}
