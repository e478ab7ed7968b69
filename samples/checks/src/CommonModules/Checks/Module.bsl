#Region Main
Procedure Show() Export
	Total = 1;
	Text = "First line
	|second line";
	Note = NStr("en = 'Price: %1'");
	Structure = New Structure("Price, Cost");
	Structure.Price = 2;
	Keys = New Structure("Type");
	All = Object.Count();
	Query = New Query;
	Query.Text = "UNION ALL";
EndProcedure
#EndRegion
