package jp.co.cylavik.momatsuda.fortune.activity

class RegisterActivity : CustomActivity()
