package jp.co.cylavik.momatsuda.fortune.activity

class MenuListActivity : CustomActivity()
