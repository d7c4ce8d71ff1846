package com.norvimex.fwk.security;

import java.io.Serializable;

/**
 * Level of a User. Nothing reads it yet, so it carries no data and is not stored.
 */
public class UserLevel implements Serializable {

    private static final long serialVersionUID = 1L;
}
