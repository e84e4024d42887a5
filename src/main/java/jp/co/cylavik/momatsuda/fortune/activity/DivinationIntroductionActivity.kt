package jp.co.cylavik.momatsuda.fortune.activity

class DivinationIntroductionActivity : CustomActivity()
