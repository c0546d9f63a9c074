package com.wm.edi;

import com.wm.data.IData;

/**
 * An object that can store information about a pipeline as it relates to the
 * B2B package in a typed manner and print out in a developer friendly manner.
 * This could be used in logging or tracing.
 */
class PipeInfo {

  /** Documenttype string */
  String name;

  /** pipelinedata */
  IData info;

  /**
   * Constructor for type object
   */
  public PipeInfo(String name, IData info) {
    this.info = info;
    this.name = name;
  }

  /**
	 * Method that represents @name and @info as a string
	 * @return A string representation of @name and @info
	 */
  public String toString() {
    return name + ", " + info;
  }
}
