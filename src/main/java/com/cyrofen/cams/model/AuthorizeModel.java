package com.cyrofen.cams.model;

/**
 * 授权结果：登录时用 modulus 加密 "密码|secret"，并带上 auth_code
 */
public class AuthorizeModel {
    public String auth_code;
    public String secret;
    public String modulus;
}
