package jp.co.cylavik.momatsuda.fortune.activity

class FortuneAppNaviActivity : CustomActivity()
