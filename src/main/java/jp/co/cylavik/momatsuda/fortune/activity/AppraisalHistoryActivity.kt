package jp.co.cylavik.momatsuda.fortune.activity

class AppraisalHistoryActivity : CustomActivity()
