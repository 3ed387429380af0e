package jigsaw.transfer;

/**
 * Kind of file system an executor works on; Sandbox creates a local directory or a grid storage
 * point from it.
 */
public enum JigsawFileSystemType {
  /**
   * LocalExecutor reports LOCAL, so its sandbox is a local directory.
   */
  LOCAL,
  GRID
}
