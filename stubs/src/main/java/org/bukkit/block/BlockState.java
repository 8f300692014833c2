// Stand-in for the Bukkit API: the state of a block, as an item's BlockStateMeta holds it.
package org.bukkit.block;

public interface BlockState {
}
