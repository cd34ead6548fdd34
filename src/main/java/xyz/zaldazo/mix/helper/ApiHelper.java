package xyz.zaldazo.mix.helper;

/*
接口助手
 */
public class ApiHelper {
}
