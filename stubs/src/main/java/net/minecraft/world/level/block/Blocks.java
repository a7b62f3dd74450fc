// A stand-in for the Minecraft type Blocks, not the real one.
package net.minecraft.world.level.block;

/** The blocks the mod names, each a distinct block (named by its field). */
public class Blocks {
    public static final Block f_50016_ = new Block("air", true);
    public static final Block f_152555_ = new Block("f_152555_", false);
    public static final Block f_50207_ = new Block("f_50207_", false);
    public static final Block f_50298_ = new Block("f_50298_", false);
    public static final Block f_50301_ = new Block("f_50301_", false);
    public static final Block f_50333_ = new Block("f_50333_", false);
    public static final Block f_50375_ = new Block("f_50375_", false);
    public static final Block f_50386_ = new Block("f_50386_", false);
    public static final Block f_50494_ = new Block("f_50494_", false);
    public static final Block f_50501_ = new Block("f_50501_", false);
    public static final Block f_50504_ = new Block("f_50504_", false);
    public static final Block f_50735_ = new Block("f_50735_", false);
    public static final Block f_50737_ = new Block("f_50737_", false);
    public static final Block f_50752_ = new Block("f_50752_", false);
}
