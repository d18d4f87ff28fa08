[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:8089/media/live.mp3
Title1=Live radio
Length1=-1
Version=2
