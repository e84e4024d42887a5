package jp.co.cylavik.momatsuda.fortune.activity

class AdditionalUpdateActivity : CustomActivity()
