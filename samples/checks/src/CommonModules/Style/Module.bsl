// Returns the data.
//
// Returns:
//  Structure - the data.
//
Function Data() Export
	Message(NStr("en = 'Open ProductCard'"));
	Query = New Query("SELECT T.Ref FROM Catalog.Goods AS T WHERE T.Code = %1
	|ORDER BY T.Code");
	Query2 = New Query("SELECT T.Ref, FROM Catalog.Goods AS T");
	Return New Structure("Key", 1);
EndFunction

Function One() Export
	Return 1;
EndFunction
