package jp.co.cylavik.momatsuda.fortune.activity

class QuestionsActivity : CustomActivity()
