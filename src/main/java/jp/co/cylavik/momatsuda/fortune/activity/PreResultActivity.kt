package jp.co.cylavik.momatsuda.fortune.activity

class PreResultActivity : CustomActivity()
