// Stand-in for the Bukkit API: the view of an item's meta that holds a block state, e.g. a filled shulker box.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
