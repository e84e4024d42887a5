package jp.co.cylavik.momatsuda.fortune.activity

class SpecifiedCommerceActivity : CustomActivity()
