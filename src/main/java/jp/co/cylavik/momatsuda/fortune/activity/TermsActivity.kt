package jp.co.cylavik.momatsuda.fortune.activity

class TermsActivity : CustomActivity()
