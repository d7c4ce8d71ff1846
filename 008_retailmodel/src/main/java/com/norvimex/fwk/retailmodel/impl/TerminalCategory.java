package com.norvimex.fwk.retailmodel.impl;

/**
 * Category of terminals; a terminal and a terminals group may each have one.
 */
public class TerminalCategory extends Category {

    private static final long serialVersionUID = 5093874426329130736L;
}
