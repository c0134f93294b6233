/*
 * Hands out DefaultBuilder instances; the private constructor forces callers through
 * newBuilderFactory.
 */
package com.aldetec.xbotts.Mapping.jar;

public class BuilderFactory 
{
  private BuilderFactory()
  {
  }
  
  public static BuilderFactory newBuilderFactory()
  {
    return new BuilderFactory();
  }
  
  public Builder newBuilder()
  {
    return new DefaultBuilder();
  }
}
