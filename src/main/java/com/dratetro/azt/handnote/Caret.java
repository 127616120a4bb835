/*
 * Mutable row, column and position triple, each starting at zero.
 */
package com.dratetro.azt.handnote;

public class Caret {
  public int row = 0;
  public int col = 0;
  public int pos = 0;
  public Caret(){
  }
}
